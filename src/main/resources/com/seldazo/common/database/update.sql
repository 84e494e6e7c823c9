# FastCat local database update: the statements that bring an older database to this version
# version = 3.2
# ----------------------------------------------------------------------
